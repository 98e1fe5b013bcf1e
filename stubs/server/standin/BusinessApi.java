/*
 * Stand-in endpoints of business handling: eligibility checks, applications, business flows and other business (part of the company-server stand-in, see CompanyServer).
 */
package standin;

class BusinessApi {

    static void register(CompanyServer s) {
    }
}
