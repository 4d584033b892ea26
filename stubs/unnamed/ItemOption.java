// Stand-in for the game client's item option (an option template with its value).
package unnamed;

public class ItemOption {
    public OptionTemplate template;
    public int param;

    public ItemOption(int id, String name, int param) {
        this.template = new OptionTemplate(id, name);
        this.param = param;
    }
}
