/*
 * Stand-in endpoints of query, bills, payment and invoices (part of the company-server stand-in, see CompanyServer).
 */
package standin;

class PayApi {

    static void register(CompanyServer s) {
    }
}
