package com.lanlero.gif;

/**
 * Callback raised when a GIF decode finishes, reporting success and the frame index reached.
 */
public interface GifAction {
	/**
	 * 加载完毕
	 * 
	 * @param parseStatus
	 *            加载状态 成功
	 * 
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
