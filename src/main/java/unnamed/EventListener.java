package unnamed;

/**
 * Receives the data of an event that EventBus posts under the name it was registered for.
 */
public interface EventListener {
    void onEvent(Object data);
}
