// Stand-in for the game client's table of UI strings.
package unnamed;

public class Strings {
    public static String passwordLabel = "Mật khẩu";
    public static String backLabel = "Quay lại";
    public static String saveLabel = "Lưu";
    public static String resetLabel = "Nhập lại";
    public static String confirmLabel = "Đồng ý";
    public static String cancelLabel = "Hủy";
    public static String emptyPasswordMessage = "Bạn chưa nhập mật khẩu";
}
