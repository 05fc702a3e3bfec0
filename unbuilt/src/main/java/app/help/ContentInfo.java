package app.help;

public final class ContentInfo {
    public String url;
    public String email;
    public String phone;

    public String subtitle;
    public String title;

    public ContentInfo(String title, String subtitle, String url, String phone, String email) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.phone = phone;
        this.email = email;
    }
}
