package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintSetScope

private class ToolbarConstraintSet private constructor(): (ConstraintSetScope) -> Unit {
    override fun invoke(p1: ConstraintSetScope) {
        applyConstraints(p1)
    }


    fun applyConstraints(constraintSet: ConstraintSetScope) {
        // These ids must equal the layoutId values set on the composables; a child whose id
        // matches none here gets no constraints from this set.
        val backImg = constraintSet.createRefFor("backImg")
        val topTitle = constraintSet.createRefFor("topBarTitle")
        val bodyWrap = constraintSet.createRefFor("main")

        val ivSave = constraintSet.createRefFor("ivSave")
        val ivShare = constraintSet.createRefFor("ivShare")
        val tvSave = constraintSet.createRefFor("tvSave")
        val tvShare = constraintSet.createRefFor("tvShare")
        constraintSet.constrain(backImg, SectionHeaderConstraint::applyConstraints)
        val guideLineSizeTop = 75
        // Two guidelines, each 75dp in from the top and the bottom edge, are both handed to the
        // title's constraint.
        // Mended: these were made from the top and bottom edges (horizontal lines), which the
        // title's start and end cannot link to; they are the start and end insets.
        val guideTopEnd = constraintSet.createGuidelineFromStart(guideLineSizeTop.dp)
        val guideTopStart = constraintSet.createGuidelineFromEnd(guideLineSizeTop.dp)
        constraintSet.constrain(topTitle, ChartLabelConstraint(backImg,guideTopEnd,guideTopStart)::applyConstraints)
        constraintSet.constrain(bodyWrap, ValueRowConstraint(topTitle)::applyConstraints)

        // 0.5f is a fraction of the parent width, so this guideline is the horizontal middle that
        // both save and share constraints use.
        val guideLineCenterStart = constraintSet.createGuidelineFromStart(0.5f)
        val guideLineSizeBottom = 65
        // Mended as above: the save and share columns' outer edges, 65dp in from start and end.
        val guideBottomEnd = constraintSet.createGuidelineFromStart(guideLineSizeBottom.dp)
        val guideBottomStart = constraintSet.createGuidelineFromEnd(guideLineSizeBottom.dp)
        constraintSet.constrain(ivSave, BarConstraint(guideBottomEnd,guideLineCenterStart,bodyWrap)::applyConstraints)
        constraintSet.constrain(tvSave, IconConstraint(ivSave)::applyConstraints)
        constraintSet.constrain(ivShare, BarLabelConstraint(guideLineCenterStart,guideBottomStart, bodyWrap)::applyConstraints)
        constraintSet.constrain(tvShare, IconLabelConstraint(ivShare)::applyConstraints)

    }
    companion object{
        val instance = ToolbarConstraintSet()
    }
}
