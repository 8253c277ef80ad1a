public class HardToDiePayment {
    static boolean dropRateDoubled, moneyDoubled;
    static int spareValue;

    static boolean claimOption(int option) {
        return false;
    }
}
