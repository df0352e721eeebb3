/*
 * Checks that tags are stripped with entities decoded, and that scripts, event attributes,
 * javascript: links and iframes are refused while styled text with data: images passes.
 */
package kd.bos.message.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DelTagsUtilTest {

    @Test
    void textDropsTheTags() {
        assertEquals("今晚22点升级 & 重启", DelTagsUtil.getTextFromHtml("<p>今晚<b>22点</b>升级</p><p>&amp; 重启</p>"));
    }

    @Test
    void scriptIsRefusedAndOrdinaryRichTextPasses() {
        assertFalse(DelTagsUtil.validHtmlContent("<p>a</p><script>alert(1)</script>"));
        // The mixed-case event attribute is still refused.
        assertFalse(DelTagsUtil.validHtmlContent("<img src=x OnError=alert(1)>"));
        // A leading space and mixed case do not get a javascript: link past the protocol check.
        assertFalse(DelTagsUtil.validHtmlContent("<a href=' JavaScript:alert(1)'>a</a>"));
        assertFalse(DelTagsUtil.validHtmlContent("<iframe src=\"http://v.a.com/1\"></iframe>"));
        // style is allowed on all tags, and data: on img src.
        assertTrue(DelTagsUtil.validHtmlContent("<p style=\"color:red\">a<img src=\"data:image/png;base64,AA==\"></p>"));
    }
}
