/*
 * Names the tab currently chosen; None means that no tab is chosen.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

enum SettingItem 
{
    TextColor, 
    SquareColor, 
    Transparency,
    Wallpaper,
    None;
}
