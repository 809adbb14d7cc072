/*
 * Stand-in of the IDE's modality state, which ModalityState's static initialiser loads by name.
 */
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ModalityState

class ModalityStateEx : ModalityState() {
    override fun dominates(anotherState: ModalityState?) = false
}
