/*
 * Stand-in for ML Kit's text recognizer (its engine is not served on Maven Central): the
 * recognizer's options; c is the default, Latin script.
 */
package u3;

public class a_2 {

    public static final a_2 c = new a_2();

    private a_2() {
    }
}
