// Stand-in for the game's ModLauncher type: only the members that this mod calls.
package cpw.mods.modlauncher.api;

import java.util.Set;

public interface ITransformer<T> {
    T transform(T input, ITransformerVotingContext context);

    TransformerVoteResult castVote(ITransformerVotingContext context);

    Set<Target> targets();

    /** A class to transform, by its dotted name. */
    record Target(String className) {
        public static Target targetClass(String className) {
            return new Target(className);
        }
    }
}
