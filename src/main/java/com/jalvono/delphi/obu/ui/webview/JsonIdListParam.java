/*
 * Declares no members; instances carry no data beyond their type.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonIdListParam
{
}
