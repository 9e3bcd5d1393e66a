/*
 * Parses the editor page's format report into public fields, unwrapping a JSON string once when
 * the report arrives encoded as a string.
 */
package com.elnoren.libhtmleditor.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * 编辑页选区处的格式状态（粗体、斜体、字号、颜色……），由页面以 json 报告。
 */
public class EditingItemStatus {
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeThrough;
    public boolean insertOrderedList;
    public boolean insertUnorderedList;
    public String fontSize;
    public String textColor;

    /**
     * @param jsValue 页面给出的 json；也可以是 evaluateJavascript 返回的、再编码成字符串的 json
     * @return 状态，无法解析时为 null
     */
    public static EditingItemStatus createFromJsValue(String jsValue) {
        try {
            JsonElement element = JsonParser.parseString(jsValue);
            // Example: a quoted string holding {"bold":true} parses first to that string, then to
            // the object.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                element = JsonParser.parseString(element.getAsString());
            }
            // Arrays, numbers and null give null; absent keys keep false or null.
            return element.isJsonObject() ? new Gson().fromJson(element, EditingItemStatus.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
