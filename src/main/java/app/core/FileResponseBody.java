package app.core;

import java.io.Closeable;

import app.core.f63;
import app.core.hq;
import app.core.io1;
import app.core.m;
import app.core.x31;
import app.core.zs2;

/**
 * Response body backed by a file. Its methods are synchronized, so close() cannot run while the
 * source is being opened.
 */
public final class FileResponseBody extends io1 {
	public final io1.a contentType;
	public hq bufferedSource;
	public boolean closed;
	public final Closeable resource;
	public final String fileName;
	public final x31 fileSystem;
	public final f63 file;

	public FileResponseBody(f63 file, x31 fileSystem, String fileName, Closeable closeable, io1.a contentType) {
		super(null);
		this.file = file;
		this.fileSystem = fileSystem;
		this.fileName = fileName;
		this.resource = closeable;
		this.contentType = contentType;
	}

	public final String getFileName() {
		return this.fileName;
	}

	@Override
	public io1.a e() {
		return this.contentType;
	}

	public x31 getFileSystem() {
		return this.fileSystem;
	}

	@Override
	public synchronized f63 a() {
		ensureOpen();
		return this.file;
	}

	@Override
	public f63 b() {
		return a();
	}

	/**
	 * Opens the source once and caches it. Repeated calls share one source and its read position.
	 */
	@Override
	public synchronized hq m() {
		try {
			ensureOpen();
			hq bufferedSource = this.bufferedSource;
			if (bufferedSource != null) {
				return bufferedSource;
			}
			hq buffer = zs2.d(getFileSystem().q(this.file));
			this.bufferedSource = buffer;
			return buffer;
		} catch (Throwable throwable) {
			// Errors from opening the file are rethrown unchanged, checked ones included.
			throw sneakyThrow(throwable);
		}
	}

	public final void ensureOpen() {
		// Throws only after close() has been called.
		if (!(!this.closed)) {
			throw new IllegalStateException("closed".toString());
		}
	}

	@Override
	public synchronized void close() {
		// closed is set first, so later accessors fail. Then the cached source and the extra
		// resource are closed, each only if present.
		this.closed = true;
		hq bufferedSource = this.bufferedSource;
		if (bufferedSource != null) {
			m.d(bufferedSource);
		}
		Closeable closeable = this.resource;
		if (closeable != null) {
			m.d(closeable);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave without being declared.
		throw (T) thrown;
	}
}
