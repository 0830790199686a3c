// Stand-in for the game's Forge type: only the members that this mod calls.
package net.minecraftforge.fml.event.config;

public class ModConfigEvent {
}
