// Stand-in for com.account.binding.AccountBinder, an outside SDK no registry serves (probably a
// push service's account alias binding), as LoginActivity calls it after a password login.
// Nothing is bound or sent.
package com.account.binding;

public class AccountBinder {
    public static void bindAccount(String account) {
    }
}
