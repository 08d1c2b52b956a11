/*
 * Part of the replacement of Share Circle's backend server (stubs/server).
 * A stand-in for the payment service that top-ups are charged through: it takes no payment and
 * answers every charge unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
package sharecircle.server;

public final class Billing {
    private static boolean answerPaid;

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
}
