/** Part of the service stand-in (StandInServer): the operations for the monthly tour plan. */
class TourPlanOps {

    static void register() {
    }
}
