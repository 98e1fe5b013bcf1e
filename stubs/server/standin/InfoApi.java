/*
 * Stand-in endpoints of notices, messages, FAQ, feedback, about, convenience pages and service outlets (part of the company-server stand-in, see CompanyServer).
 */
package standin;

class InfoApi {

    static void register(CompanyServer s) {
    }
}
