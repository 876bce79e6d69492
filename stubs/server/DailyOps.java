/** Part of the service stand-in (StandInServer): the operations for the daily plan and daily report. */
class DailyOps {

    static void register() {
    }
}
