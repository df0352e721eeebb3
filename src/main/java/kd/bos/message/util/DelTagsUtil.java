/*
 * Rich-text helpers built on jsoup. One strips tags to plain text, the other accepts HTML only if
 * it stays inside an allow-list that extends jsoup's relaxed list.
 */
package kd.bos.message.util;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * 富文本内容工具
 */
public class DelTagsUtil {

    /**
     * 富文本允许的标签、属性和链接协议（白名单）：relaxed 之外再允许样式、分隔线、删除线、新窗口链接和 data: 图片
     */
    private static final Safelist SAFELIST = Safelist.relaxed().preserveRelativeLinks(true).addTags("hr", "s")
        .addAttributes(":all", "style", "class").addAttributes("a", "target").addProtocols("img", "src", "data");

    /**
     * 去掉标签，取富文本中的文本内容
     */
    public static String getTextFromHtml(String html) {
        // Entities are decoded and block elements are separated by spaces. For example,
        // "<p>升级</p><p>&amp; 重启</p>" gives "升级 & 重启".
        return Jsoup.parse(html).text();
    }

    /**
     * 校验富文本内容：含白名单以外的标签、属性或链接协议（脚本、事件属性、框架、meta 等）时不合法
     */
    public static boolean validHtmlContent(String html) {
        // isValid is false when cleaning with the list would drop anything, so a single disallowed
        // tag, attribute or protocol anywhere rejects the whole content.
        return Jsoup.isValid(html, SAFELIST);
    }
}
