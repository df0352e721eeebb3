package kd.bos.message.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

/**
 * 富文本内容工具
 */
public class DelTagsUtil {

    /**
     * 去掉标签，取富文本中的文本内容
     */
    public static String getTextFromHtml(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * 校验富文本内容：含脚本（script 标签、on 开头的事件属性、javascript: 链接）时不合法
     */
    public static boolean validHtmlContent(String html) {
        for (Element element : Jsoup.parse(html).getAllElements()) {
            if ("script".equals(element.normalName())) {
                return false;
            }
            for (Attribute attribute : element.attributes()) {
                if (attribute.getKey().toLowerCase().startsWith("on")
                    || attribute.getValue().trim().toLowerCase().startsWith("javascript:")) {
                    return false;
                }
            }
        }
        return true;
    }
}
