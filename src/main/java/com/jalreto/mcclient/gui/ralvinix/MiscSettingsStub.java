package com.jalreto.mcclient.gui.ralvinix;

/**
 * Wraps the MiscSettings2 given at construction.
 */
final class MiscSettingsStub extends RalvinixDataStub {
	
	final MiscSettings2 settings;

	MiscSettingsStub(final MiscSettings2 settings) {
		// Set once here and final afterwards.
		this.settings = settings;
	}
	
	@Override
	public final int getNumberA() {
		while (true) {}
	}

	@Override
	public final void setTextA(String text) {
		while (true) {}
	}

	@Override
	public final int getNumberB() {
		while (true) {}
	}

	@Override
	public final void setTextB(String text) {
		while (true) {}
	}

	@Override
	public final String getTextC() {
		while (true) {}
	}

	@Override
	public final void setTextC(String string) {
		while (true) {}
	}

	@Override
	public final String getTextD() {
		while (true) {}
	}

	@Override
	public final void setTextD(String string) {
		while (true) {}
	}

	@Override
	public final String getTextE() {
		while (true) {}
	}

	@Override
	public final void setTextE(String string) {
		while (true) {}
	}

	@Override
	public final String getTextF() {
		while (true) {}
	}

	@Override
	public final void setTextF(String string) {
		while (true) {}
	}

	@Override
	public final String getTextG() {
		while (true) {}
	}

	@Override
	public final String getTextH() {
		while (true) {}
	}

	@Override
	public final String getTextI() {
		while (true) {}
	}

	@Override
	public final int getNumberJ() {
		while (true) {}
	}

	@Override
	public final int getNumberK() {
		while (true) {}
	}

	@Override
	public final String getTextL() {
		while (true) {}
	}

	@Override
	public final String getTextM() {
		while (true) {}
	}

	@Override
	public final String getTextN() {
		while (true) {}
	}

	@Override
	public final String getTextO() {
		while (true) {}
	}

	@Override
	public final String getTextP() {
		while (true) {}
	}

	@Override
	public final void setNumberLowerA(int c) {
		while (true) {}
	}

	@Override
	public final void setTextLowerA(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerB(int c) {
		while (true) {}
	}

	@Override
	public final void setTextLowerB(String string) {
		while (true) {}
	}

	@Override
	public final int getNumberLowerC() {
		while (true) {}
	}

	@Override
	public final void setTextLowerC(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerC(int c) {
		while (true) {}
	}

	@Override
	public final String getTextLowerD() {
		while (true) {}
	}

	@Override
	public final void setTextLowerD(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerD(int c) {
		while (true) {}
	}

	@Override
	public final String getTextLowerE() {
		while (true) {}
	}

	@Override
	public final void setTextLowerE(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerE(int c) {
		while (true) {}
	}

	@Override
	public final String getTextLowerF() {
		while (true) {}
	}

	@Override
	public final void setTextLowerF(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerF(int c) {
		while (true) {}
	}

	@Override
	public final String getTextLowerG() {
		while (true) {}
	}

	@Override
	public final void setTextLowerG(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerG(int c) {
		while (true) {}
	}

	@Override
	public final String getTextLowerH() {
		while (true) {}
	}

	@Override
	public final void setTextLowerH(String string) {
		while (true) {}
	}

	@Override
	public final void setNumberLowerH(int c) {
		while (true) {}
	}

	@Override
	public final String getTextLowerI() {
		while (true) {}
	}

	@Override
	public final void setTextLowerI(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerJ() {
		while (true) {}
	}

	@Override
	public final void setTextLowerJ(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerK() {
		while (true) {}
	}

	@Override
	public final void setTextLowerK(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerL() {
		while (true) {}
	}

	@Override
	public final void setTextLowerL(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerM() {
		while (true) {}
	}

	@Override
	public final void setTextLowerM(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerN() {
		while (true) {}
	}

	@Override
	public final void setTextLowerN(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerO() {
		while (true) {}
	}

	@Override
	public final void setTextLowerO(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerP() {
		while (true) {}
	}

	@Override
	public final void setTextLowerP(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerQ() {
		while (true) {}
	}

	@Override
	public final void setTextLowerQ(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerR() {
		while (true) {}
	}

	@Override
	public final void setTextLowerR(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerS() {
		while (true) {}
	}

	@Override
	public final void setTextLowerS(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerT() {
		while (true) {}
	}

	@Override
	public final void setTextLowerT(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerU() {
		while (true) {}
	}

	@Override
	public final void setTextLowerU(String string) {
		while (true) {}
	}

	@Override
	public final int getNumberLowerV() {
		while (true) {}
	}

	@Override
	public final void setTextLowerV(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerW() {
		while (true) {}
	}

	@Override
	public final void setTextLowerW(String string) {
		while (true) {}
	}

	@Override
	public final String getTextLowerX() {
		while (true) {}
	}

	@Override
	public final void setTextLowerX(String string) {
		while (true) {}
	}

	@Override
	public final int getNumberLowerY() {
		while (true) {}
	}

	@Override
	public final void setTextLowerY(String string) {
		while (true) {}
	}

	@Override
	public final int getNumberLowerZ() {
		while (true) {}
	}

	@Override
	public final void setTextLowerZ(String string) {
		while (true) {}
	}
}
