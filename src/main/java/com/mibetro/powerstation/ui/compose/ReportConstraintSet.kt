/*
 * Builds the report layout's constraints inside a ConstraintSetScope, so it works by string ids
 * rather than direct references. Each createRefFor id must match the layoutId of a composable in
 * the layout. Two guidelines split the width: one for the time and energy columns, one for the
 * device name.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintSetScope

object ReportConstraintSet {
    fun applyConstraints(constraintSet: ConstraintSetScope) {
        val imgBgTop = constraintSet.createRefFor("imgBgTop")
        val imgBgBottom = constraintSet.createRefFor("imgBgBottom")
        val tvEnergyWeight = constraintSet.createRefFor("tvEnergyWeight")
        val tvReduceCarbonEmissionsDesc = constraintSet.createRefFor("tvReduceCarbonEmissionsDesc")
        val tvTime = constraintSet.createRefFor("tvTime")
        val tvTimeUnit = constraintSet.createRefFor("tvTimeUnit")
        val tvEnergy = constraintSet.createRefFor("tvEnergy")
        val tvEnergyUnit = constraintSet.createRefFor("tvEnergyUnit")
        val icQrCode = constraintSet.createRefFor("icQrCode")
        val tvDeviceName = constraintSet.createRefFor("tvDeviceName")
        constraintSet.constrain(imgBgTop){
            //设置左、上、右引用父布局
            start.linkTo(parent.start)
            top.linkTo(parent.top)
            end.linkTo(parent.end)

        }
        constraintSet.constrain(imgBgBottom){
            bottom.linkTo(parent.bottom)
        }
        constraintSet.constrain(tvEnergyWeight){
            start.linkTo(parent.start, margin = 60.dp)
            top.linkTo(parent.top, margin = 60.dp)
        }

        constraintSet.constrain(tvReduceCarbonEmissionsDesc){
            start.linkTo(parent.start, margin = 16.dp)
            end.linkTo(parent.end, margin = 16.dp)
        }

        // Sits at 50% of the parent width, so on a 360 dp wide parent it falls at 180 dp and
        // splits it into two columns.
        val centerGuideline = constraintSet.createGuidelineFromStart(0.5f)
        constraintSet.constrain(tvTime){
            // With only its end linked, tvTime hugs the guideline from the left.
            end.linkTo(centerGuideline)
            top.linkTo(tvReduceCarbonEmissionsDesc.bottom, margin = 25.dp)
        }
        constraintSet.constrain(tvTimeUnit){
            // Linked at both sides, tvTimeUnit is centered between 8 dp from the start and the
            // guideline, not right-aligned like tvTime.
            start.linkTo(parent.start, margin = 8.dp)
            end.linkTo(centerGuideline)
            top.linkTo(tvTime.bottom)
        }
        constraintSet.constrain(tvEnergy){
            start.linkTo(centerGuideline)
            end.linkTo(parent.end, margin = 8.dp)
            // This is a smaller gap than tvTime's 25 dp, so the two columns do not start at the
            // same height.
            top.linkTo(tvReduceCarbonEmissionsDesc.bottom, margin = 17.dp)
        }
        constraintSet.constrain(tvEnergyUnit){
            start.linkTo(centerGuideline)
            end.linkTo(parent.end, margin = 8.dp)
            top.linkTo(tvEnergy.bottom)
        }
        constraintSet.constrain(icQrCode){
            start.linkTo(parent.start, margin = 12.dp)
            bottom.linkTo(parent.bottom, margin = 12.dp)
        }

        // Sits at 55% of the width, so at 360 dp it falls at 198 dp, a little right of the center
        // line.
        val centerGuideline1 = constraintSet.createGuidelineFromStart(0.55f)
        constraintSet.constrain(tvDeviceName){
            start.linkTo(centerGuideline1)
            end.linkTo(parent.end)
            // This keeps the device name's bottom 4 dp above the QR code's bottom edge, tying the
            // two vertically.
            bottom.linkTo(icQrCode.bottom, margin = 4.dp)
        }
    }
}
