/** Part of the service stand-in (StandInServer): the operations for the sales and outstanding reports. */
class ReportOps {

    static void register() {
    }
}
