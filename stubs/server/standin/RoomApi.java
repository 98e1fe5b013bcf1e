/*
 * Stand-in endpoints of the room screens: binding, default room, second verification, contracts and unbinding (part of the company-server stand-in, see CompanyServer).
 */
package standin;

class RoomApi {

    static void register(CompanyServer s) {
    }
}
