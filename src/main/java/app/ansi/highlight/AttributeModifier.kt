/*
 * One part of a style, applied to a TextAttributes. CodecHelper applies them in the order of its
 * base array: bold, italic, foreground, background, underline.
 */
package app.ansi.highlight

import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font

interface AttributeModifier {
    fun applyTo(attributes: TextAttributes)
}

class BoldModifier : AttributeModifier {
    override fun applyTo(attributes: TextAttributes) {
        attributes.fontType = attributes.fontType or Font.BOLD
    }
}

class ItalicModifier : AttributeModifier {
    override fun applyTo(attributes: TextAttributes) {
        attributes.fontType = attributes.fontType or Font.ITALIC
    }
}

class UnderlineModifier : AttributeModifier {
    // Takes the foreground colour, so it must be applied after the colour modifiers.
    override fun applyTo(attributes: TextAttributes) {
        attributes.effectType = EffectType.LINE_UNDERSCORE
        attributes.effectColor = attributes.foregroundColor
    }
}

class ColorModifier(private val color: Color, private val background: Boolean) : AttributeModifier {
    override fun applyTo(attributes: TextAttributes) {
        if (background) attributes.backgroundColor = color else attributes.foregroundColor = color
    }
}
