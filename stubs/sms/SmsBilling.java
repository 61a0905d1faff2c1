package sms;

/**
 * Stand-in for the carrier's SMS billing service, which this program cannot reach: no message is
 * sent and every send answers "not sent". Only test code sets sent to make it answer "sent".
 */
public final class SmsBilling {
    public static boolean sent = false;

    /**
     * Sends count purchase messages for billing id; true when they were sent.
     */
    public static boolean send(int id, int count) {
        return sent;
    }
}
