package com.jalvono.delphi.obu.util.ui;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the list tags that {@link Html#fromHtml(String, Html.ImageGetter, Html.TagHandler)} ignores:
 * each {@code <li>} starts a new line with a bullet, or with its number inside an {@code <ol>}, and
 * nested lists are indented.
 */
public class HtmlListTagHandler implements Html.TagHandler {

    /**
     * One entry per open list, innermost first: -1 for a {@code <ul>}, otherwise the last number
     * used in an {@code <ol>}.
     */
    private final Deque<Integer> lists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            startLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            startLine(output);
            if (opening) {
                String marker = "\u2022 ";
                if (!lists.isEmpty() && lists.peek() >= 0) {
                    int number = lists.pop() + 1;
                    lists.push(number);
                    marker = number + ". ";
                }
                for (int level = 1; level < lists.size(); level++) {
                    output.append("    ");
                }
                output.append(marker);
            }
        }
    }

    private static void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
