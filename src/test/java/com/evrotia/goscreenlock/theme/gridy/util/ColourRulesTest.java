package com.evrotia.goscreenlock.theme.gridy.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColourRulesTest {
	@After
	public void firstPalette() {
		ThemeConfig.backgroundIndex = 0;
	}

	@Test
	public void presetCodesPickTheCurrentPalettesColumn() {
		// the dial's circles: -2 white, -1 black, for face and text alike
		assertEquals(0xFFFFFFFF, ThemeConfig.getGradientColor(-2f));
		assertEquals(0xFF000000, ThemeConfig.getGradientColorWithAlpha(-1f, 1f));
		// code -11 is column 0 of whatever palette is current
		ThemeConfig.backgroundIndex = 2;
		assertEquals(ThemeConfig.colorTable[2][0], ThemeConfig.getGradientColorWithAlpha(-11f, 1f));
		assertEquals(ThemeConfig.backgroundColors[2][0], ThemeConfig.getGradientColor(-11f));
		// outside every code: transparent face, black text
		assertEquals(0, ThemeConfig.getGradientColorWithAlpha(-40f, 0f));
		assertEquals(0xFF000000, ThemeConfig.getGradientColor(-40f));
	}

	@Test
	public void ratesBlendNeighbouringStopsAndAlphaIsAFraction() {
		assertEquals(ThemeConfig.colorGradient[0], ThemeConfig.getGradientColor(0f));
		assertEquals(ThemeConfig.colorGradient[5], ThemeConfig.getGradientColor(1f));
		// 0.3 lies halfway between the second and third stops
		int blended = ThemeConfig.getGradientColor(0.3f);
		assertEquals(0xEB - (0xEB - 0x50) / 2, (blended >> 16) & 0xFF, 1);
		assertEquals(0xEB, (blended >> 8) & 0xFF);
		assertEquals(127, ThemeConfig.getGradientColorWithAlpha(0.3f, 0.5f) >>> 24);
	}
}
