package app.core;

import com.evrevia.olelo.lifecycle.OleloKeepAliveService;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;

/**
 * Injects the older keep-alive service, whose checked-in base asks the service's component for it.
 */
@EntryPoint
@InstallIn(ServiceComponent.class)
public interface OleloKeepAliveServiceInjector {
    void injectService(OleloKeepAliveService service);
}
