// Stand-in for Forge's chat event, not Forge's code: a chat line the player sends, which a handler may cancel.
package net.minecraftforge.client.event;

public class ClientChatEvent {
    private final String message;
    private boolean canceled;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    /**
     * Unlike Forge's event, the message cannot be changed here.
     */
    public String getMessage() {
        return message;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
