// Stand-in for Vault's economy API (net.milkbowl.vault): called members only; an economy plug-in implements it.
package net.milkbowl.vault.economy;

/** What an economy reports for a deposit or withdrawal. */
public class EconomyResponse {

    /** Whether the transaction went through. */
    public enum ResponseType {
        SUCCESS,
        FAILURE,
        NOT_IMPLEMENTED
    }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }
}
