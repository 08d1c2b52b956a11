/*
 * Part of the replacement of Share Circle's backend server (stubs/server).
 * A stand-in for the payment service that top-ups are charged through: it takes no payment and
 * answers every charge unpaid. Only a test's own call to answerPaid makes it answer paid. It sells
 * no activation codes either: it knows only those that a test's own call to issueCode issues.
 */
package sharecircle.server;

public final class Billing {
    private static boolean answerPaid;
    private static final java.util.Map<String, Long> codes = new java.util.HashMap<>();

    private Billing() {
    }

    /** For tests: whether the following charges are answered paid. */
    public static synchronized void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Charges a user an amount; true when it was paid. */
    static synchronized boolean charge(String uid, String amount) {
        return answerPaid;
    }

    /** For tests: issues an activation code worth days of VIP. */
    public static synchronized void issueCode(String code, long days) {
        codes.put(code, days);
    }

    /** The days of VIP that an issued code is worth, or null for a code never issued. */
    static synchronized Long codeDays(String code) {
        return codes.get(code);
    }
}
