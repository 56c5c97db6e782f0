// A plain stand-in for Hanbang's player SDK (com.hanbang.playsdk): it holds no decoder or encoder,
// so no stream opens and nothing is encoded.
package com.hanbang.playsdk;

public class PlaySDK {

	private int enableFlag;

	public boolean isOpened() {
		return false;
	}

	public boolean openStream(byte[] data, int offset, int length) {
		return false;
	}

	public boolean openStream(byte[] fileHead) {
		return false;
	}

	public void setPlaySurfaceView(PlaySurfaceView view) {
	}

	public boolean play() {
		return false;
	}

	public boolean inputData(byte[] data, int offset, int length) {
		return false;
	}

	public void closeStream() {
	}

	public int getEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(int flag) {
		enableFlag = flag;
	}

	public boolean openAudioEncoder(int encodeType, int channels, int bitsPerSample, int sampleRate) {
		return false;
	}

	public void inputAudioRawData(byte[] pcm) {
	}

	/**
	 * The next encoded frame, or null when none is left.
	 */
	public byte[] getAudioEncodedData() {
		return null;
	}

	public void closeAudioEncoder() {
	}
}
