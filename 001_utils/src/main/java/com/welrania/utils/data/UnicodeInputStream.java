package com.welrania.utils.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Passes the bytes of another stream through, skipping a leading byte-order mark (UTF-8, UTF-16
 * big or little endian). Any other leading bytes are pushed back and read as usual.
 */
public class UnicodeInputStream extends PushbackInputStream {

	private boolean bomChecked = false;

	public UnicodeInputStream(InputStream in) {
		super(in, 3);
	}

	private void skipBom() throws IOException {
		if (this.bomChecked) {
			return;
		}
		this.bomChecked = true;
		byte[] head = new byte[3];
		int n = 0;
		while (n < 3) {
			int r = super.read(head, n, 3 - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		int skip = 0;
		if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			skip = 3;
		} else if (n >= 2 && (((head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
				|| ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE))) {
			skip = 2;
		}
		if (n > skip) {
			super.unread(head, skip, n - skip);
		}
	}

	@Override
	public int read() throws IOException {
		skipBom();
		return super.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		skipBom();
		return super.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		skipBom();
		return super.skip(n);
	}

	@Override
	public int available() throws IOException {
		skipBom();
		return super.available();
	}
}
