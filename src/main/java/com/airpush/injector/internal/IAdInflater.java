/*
 * Contract for turning a parsed creative into a view: an inflater adds the creative classes it
 * handles to a caller's list, and inflateView may return null.
 */
package com.airpush.injector.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.airpush.injector.internal.parser.ICreative;

import java.util.List;

public interface IAdInflater {

    void getSupportedCreatives(@NonNull List<Class<? extends ICreative>> creativesHolder);

    @Nullable
    View inflateView(@NonNull ICreative creative, @NonNull View parentView);
}
