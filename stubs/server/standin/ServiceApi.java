/*
 * Stand-in endpoints of customer service: the repair service's APPInterface, repair history and appointments (part of the company-server stand-in, see CompanyServer).
 */
package standin;

class ServiceApi {

    static void register(CompanyServer s) {
    }
}
