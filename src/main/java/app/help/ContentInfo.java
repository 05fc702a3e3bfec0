/*
 * Plain mutable holder for a piece of content's name, author and license, plus links for the name
 * and the author; the constructor sets all five fields.
 */
package app.help;

public final class ContentInfo {
    public String nameUrl;
    public String authorUrl;
    public String license;

    public String author;
    public String name;

    public ContentInfo(String name, String author, String license, String nameUrl, String authorUrl) {
        this.name = name;
        this.author = author;
        this.license = license;
        this.nameUrl = nameUrl;
        this.authorUrl = authorUrl;
    }
}
