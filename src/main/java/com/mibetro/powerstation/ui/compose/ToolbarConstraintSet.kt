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
        constraintSet.constrain(backImg, SectionHeaderConstraint)
        val guideLineSizeTop = 75
        // Two guidelines, each 75dp in from the top and the bottom edge, are both handed to the
        // title's constraint.
        val guideTopEnd = constraintSet.createGuidelineFromTop(guideLineSizeTop.dp)
        val guideTopStart = constraintSet.createGuidelineFromBottom(guideLineSizeTop.dp)
        constraintSet.constrain(topTitle, ChartLabelConstraint(backImg,guideTopEnd,guideTopStart))
        constraintSet.constrain(bodyWrap, ValueRowConstraint(topTitle))

        // 0.5f is a fraction of the parent width, so this guideline is the horizontal middle that
        // both save and share constraints use.
        val guideLineCenterStart = constraintSet.createGuidelineFromStart(0.5f)
        val guideLineSizeBottom = 65
        val guideBottomEnd = constraintSet.createGuidelineFromTop(guideLineSizeBottom.dp)
        val guideBottomStart = constraintSet.createGuidelineFromBottom(guideLineSizeBottom.dp)
        constraintSet.constrain(ivSave, BarConstraint(guideBottomEnd,guideLineCenterStart,bodyWrap))
        constraintSet.constrain(tvSave, IconConstraint(ivSave))
        constraintSet.constrain(ivShare, BarLabelConstraint(guideLineCenterStart,guideBottomStart, bodyWrap))
        constraintSet.constrain(tvShare, IconLabelConstraint(ivShare))

    }
    companion object{
        val instance = ToolbarConstraintSet()
    }
}
