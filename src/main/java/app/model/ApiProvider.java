/*
 * Single-method contract whose fetch returns an h_2 parameterized by FetchResult.
 */
package app.model;

import app.tasks.h_2;

public interface ApiProvider {
    h_2<FetchResult> fetch();
}
