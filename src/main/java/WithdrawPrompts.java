/**
 * Holds the two-line withdraw prompt and a 512-entry int table; fileStore is only declared here.
 */
final class WithdrawPrompts
{
    static int[] bitTable;
    static String[] withdrawPrompts;
    static DataPacket fileStore;
    
    static {
        WithdrawPrompts.withdrawPrompts = new String[] { "Please enter the number of items to withdraw", "and press enter" };
        WithdrawPrompts.bitTable = new int[512];
    }
}
