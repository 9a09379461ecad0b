package com.lanrevo.novaChat.commands;

import com.lanrevo.novaChat.NovaChat;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /reply. It sends to the last partner MsgCommand recorded, handing on to /msg so the
 * same checks and delivery apply.
 */
public class ReplyCommand implements CommandExecutor {

    private final NovaChat plugin;
    private final MsgCommand msgCommand;

    public ReplyCommand(NovaChat plugin) {
        this.plugin = plugin;
        this.msgCommand = new MsgCommand(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("only-players")));
            return true;
        }
        // No message: Bukkit shows the usage from plugin.yml.
        if (args.length == 0) {
            return false;
        }

        // A partner who has gone offline counts as no partner.
        UUID targetId = MsgCommand.getReplyTarget(player.getUniqueId());
        Player target = targetId == null ? null : Bukkit.getPlayer(targetId);
        if (target == null) {
            player.sendMessage(plugin.getMessageManager()
                    .parse(plugin.getConfigManager().getMessageWithPrefix("reply-no-target")));
            return true;
        }

        String[] msgArgs = new String[args.length + 1];
        msgArgs[0] = target.getName();
        System.arraycopy(args, 0, msgArgs, 1, args.length);
        return msgCommand.onCommand(sender, command, label, msgArgs);
    }
}
