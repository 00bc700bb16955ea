/*
 * Wraps the output stream during writeTo in a counter that reports the running byte total to an
 * optional listener after every write, which gives upload progress.
 */
package com.belbevik.beiguo.camera.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的表单实体：写出时统计已写的字节数，每写一段就通知 ProgressListener
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	/**
	 * @param listener 进度监听，可以为 null（不通知）
	 */
	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// The count starts at 0 on each writeTo, so a repeated write reports from 0 again.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	/**
	 * 上传进度监听
	 */
	public static interface ProgressListener {
		/**
		 * @param num 到目前为止已写出的字节数
		 */
		void transferred(long num);
	}

	static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// Counted after the write succeeds; the listener gets the cumulative total, not len.
			count(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		private void count(int len) {
			this.transferred += len;
			// The listener is called on whatever thread writes the entity.
			if (this.listener != null) {
				this.listener.transferred(this.transferred);
			}
		}
	}
}
