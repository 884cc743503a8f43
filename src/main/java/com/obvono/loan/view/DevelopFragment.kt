/*
 * Developer page that opens whatever address is typed into its text field through
 * Navigator.openSchema when the jump button is pressed.
 */
package com.obvono.loan.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.obvono.loan.R
import com.obvono.loan.router.Navigator
import com.obvono.ui.BaseFragment

class DevelopFragment : BaseFragment() {

    override fun initViews() {
        requireView().findViewById<Button>(R.id.xd_develop_jump)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val text = requireView().findViewById<EditText>(R.id.xd_develop_web_url)!!.text;
                // Empty input does nothing, and so does a press while the fragment is detached
                // from its activity.
                if(text.isNotEmpty() && activity != null){
                    Navigator.openSchema(activity as Context, text.toString());
                }
            }
        });
    }

    override val layoutId: Int get() {
        return R.layout.fragment_xd_develop;
    }

}
