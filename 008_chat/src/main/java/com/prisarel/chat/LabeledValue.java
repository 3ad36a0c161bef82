/*
 * Immutable pair of an upload status and a label, with Lombok-generated getters and constructor.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public final class LabeledValue {

    private final ChatUploadStatus source;

    private final String label;
}
