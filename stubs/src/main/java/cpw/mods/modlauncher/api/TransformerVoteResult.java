// Stand-in for the game's ModLauncher type: only the members that this mod calls.
package cpw.mods.modlauncher.api;

public enum TransformerVoteResult {
    YES
}
