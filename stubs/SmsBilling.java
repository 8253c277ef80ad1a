// STAND-IN for the carrier's SMS billing, which cannot be had here. It is not the real service:
// every charge answers unpaid. Only a test's own call to setPaid(true) makes it answer paid.
public class SmsBilling {
    private static boolean paid = false;

    static void setPaid(boolean p) {
        paid = p;
    }

    static boolean charge(int costId) {
        return paid;
    }
}
