/*
 * Delivers a named event's data to each listener registered under that name, in list order, over a
 * snapshot of the list. A listener that throws is reported to standard error and skipped, so the
 * listeners after it still get the event.
 */
package unnamed;

public class EventBus {
    private ObjectMap listeners = new ObjectMap();
    
    public void post(String eventName, Object data) {
        ObjectList handlers = (ObjectList) listeners.get(eventName);
        if (handlers != null) {
            // copy so handlers may change the registration list while the event is delivered
            ObjectList listCopy = new ObjectList();
            for (int i = 0; i < handlers.size(); i++) {
                listCopy.add(handlers.get(i));
            }
            
            for (int i = 0; i < listCopy.size(); i++) {
                EventListener listener = (EventListener) listCopy.get(i);
                try {
                    listener.onEvent(data);
                } catch (Exception e) {
                    System.err.println("[EventBus] Error handling event: " + eventName);
                    e.printStackTrace();
                }
            }
        }
    }
}
