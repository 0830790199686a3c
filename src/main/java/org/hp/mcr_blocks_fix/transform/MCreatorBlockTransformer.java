package org.hp.mcr_blocks_fix.transform;

import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.api.ITransformerVotingContext;
import cpw.mods.modlauncher.api.TransformerVoteResult;

import java.util.Set;
import java.util.stream.Collectors;

import org.objectweb.asm.tree.ClassNode;

/**
 * MCreator writes into each block with a harvest tool a canHarvestBlock override that accepts only a
 * vanilla PickaxeItem of some tier, so modded pickaxes, paxels and drills cannot harvest it. Removing
 * the override lets Forge's own check, the block's tool tags and tiers, decide.
 */
public final class MCreatorBlockTransformer implements ITransformer<ClassNode> {
    private static final String CAN_HARVEST_BLOCK_DESC = "(Lnet/minecraft/world/level/block/state/BlockState;"
            + "Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/entity/player/Player;)Z";

    private final Set<String> classNames;

    public MCreatorBlockTransformer(Set<String> classNames) {
        this.classNames = classNames;
    }

    @Override
    public ClassNode transform(ClassNode input, ITransformerVotingContext context) {
        input.methods.removeIf(method -> method.name.equals("canHarvestBlock")
                && method.desc.equals(CAN_HARVEST_BLOCK_DESC));
        return input;
    }

    @Override
    public TransformerVoteResult castVote(ITransformerVotingContext context) {
        return TransformerVoteResult.YES;
    }

    @Override
    public Set<Target> targets() {
        return classNames.stream().map(Target::targetClass).collect(Collectors.toSet());
    }
}
