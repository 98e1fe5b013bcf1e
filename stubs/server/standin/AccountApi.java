/*
 * Stand-in endpoints of the account screens: log in, register, captcha and SMS codes, passwords, profile and mailing addresses (part of the company-server stand-in, see CompanyServer).
 */
package standin;

class AccountApi {

    static void register(CompanyServer s) {
    }
}
