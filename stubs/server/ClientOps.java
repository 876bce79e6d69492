/** Part of the service stand-in (StandInServer): the operations for client profiles and new clients. */
class ClientOps {

    static void register() {
    }
}
