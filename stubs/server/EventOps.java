/** Part of the service stand-in (StandInServer): the operations for the tour calendar and a day's events. */
class EventOps {

    static void register() {
    }
}
