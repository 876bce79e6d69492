/** Part of the service stand-in (StandInServer): the operations for the lists that Home downloads and caches, and the GPS upload. */
class HomeOps {

    static void register() {
    }
}
