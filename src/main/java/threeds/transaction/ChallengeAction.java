/*
 * The private constructor limits subclasses to the nested Submit and Cancel, each a stateless
 * class with one shared INSTANCE.
 */
package threeds.transaction;

/**
 * What the user did on a challenge screen.
 */
public abstract class ChallengeAction {

    private ChallengeAction() {
    }

    public static final class Submit extends ChallengeAction {
        public static final Submit INSTANCE = new Submit();

        private Submit() {
        }
    }

    public static final class Cancel extends ChallengeAction {
        public static final Cancel INSTANCE = new Cancel();

        private Cancel() {
        }
    }
}
