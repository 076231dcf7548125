// Obfuscated own class named by the code (c.e.c.a.n): a parsed phone number, handed to
// EditPhoneNumberView.PhoneNumberWatcher when the typed number changes.
package c.e.c.a;

public final class n {
    public final String e164;

    public n(String e164) {
        this.e164 = e164;
    }
}
