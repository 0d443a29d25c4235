package com.norralia.android.seneshop.renewal.agreement

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.database.Agreement
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showErrorMessage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class AgreementFragment : Fragment(), AgreementView
{
    companion object {
        private const val AGREEMENT = "agreement"
        private const val POSITION = "position"
        private const val WRITE_STORAGE_REQUEST = 205

        /**
         * Arguments go in the bundle so the fragment can be recreated by the system with the same
         * agreement and position.
         */
        fun newInstance(agreement: Agreement, position: Int): AgreementFragment
        {
            val fragment = AgreementFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(AGREEMENT, agreement)
                putInt(POSITION, position)
            }

            return fragment
        }
    }

    private val TAG = AgreementFragment::class.java.simpleName

    private var presenter: AgreementPresenter? = null
    var callback: AgreementSelectedCallback? = null
    // Stays -1 until onAttach reads it from the arguments.
    var position: Int = -1
    lateinit var agreement: Agreement

    private lateinit var fragmentView: View

    /**
     * Override the onAttach method of the Fragment to see if the activity attached to it imple
     * ments the AgreementSelectedCallback interface. If it does not then throw an exception.
     * If you define the arguments to the Fragment after its creation, then here you should define
     * them like shown below.
     *
     * @param context - the activity that is attached to this fragment.
     */
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // The host activity must implement the callback, or attaching fails with
        // ClassCastException.
        if (context is AgreementSelectedCallback) {
            callback = context
        } else {
            throw ClassCastException("$context must implement all callbacks")
        }

        // Set the arguments from the bundle.
        arguments?.let { bundle ->
            agreement = bundle.getParcelable(AGREEMENT)!!
            // Read here so agreement is set before onCreateView builds the presenter. With no
            // arguments, agreement stays uninitialized and onCreateView throws.
            position = bundle.getInt(POSITION)
        }
    }

    /**
     * This is where you inflate your xml layout and initialize all of the required UI variables.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout.
        fragmentView = inflater.inflate(R.layout.fragment_agreement, container, false)

        // Must come after fragmentView is assigned, because the presenter calls the view setters
        // from its init and they all read fragmentView.
        presenter = AgreementPresenter(this, agreement)

        fragmentView.findViewById<ImageView>(R.id.fragment_agreement_btnBack).setOnClickListener {
            callback!!.returnToActivity()
        }

        fragmentView.findViewById<ImageView>(R.id.fragment_agreement_btnSaveDocument).setOnClickListener {
            // Save right away if permission is granted, otherwise ask for it
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveToStorage()
            } else {
                // The fragment's own requestPermissions routes the result to
                // onRequestPermissionsResult below, matched by WRITE_STORAGE_REQUEST.
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_STORAGE_REQUEST)
            }
        }

        return fragmentView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        // grantResults is empty when the request is cancelled. Only index 0 is checked because one
        // permission is requested. On denial nothing is saved and no message is shown.
        if (requestCode == WRITE_STORAGE_REQUEST && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveToStorage()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setTitle(title: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_agreement_titleText).text = title
    }

    override fun setContent(content: String) {
        fragmentView.findViewById<TextView>(R.id.fragment_agreement_agreementText).text = content
    }

    override fun showButton(text: String) {
        fragmentView.findViewById<Button>(R.id.fragment_agreement_acknowledgementButton).apply {
            visibility = View.VISIBLE
            this.text = text

            setOnClickListener {
                // Cancel does nothing. Only OK reports this position to the callback.
                Util.showDialogOKCancel(this@AgreementFragment.context!!, "Confirmation", "Accept the agreement?",
                    { callback!!.onButtonClicked(position) },
                    {})
            }
        }
    }

    override fun showCheckbox(text: String) {
        fragmentView.findViewById<LinearLayout>(R.id.fragment_agreement_acknowledgementCheckboxContainer).apply {
            visibility = View.VISIBLE

            // Set the text
            fragmentView.findViewById<TextView>(R.id.fragment_agreement_acknowledgementCheckboxText).text = text

            // Tapping the row toggles the checkbox, which fires its change listener just as a
            // direct tap would.
            setOnClickListener {
                fragmentView.findViewById<CheckBox>(R.id.fragment_agreement_acknowledgementCheckbox).performClick()
            }
        }

        // Set the click listener so that we can notify the parent of changes
        fragmentView.findViewById<CheckBox>(R.id.fragment_agreement_acknowledgementCheckbox).apply {
            setOnCheckedChangeListener { buttonView, isChecked ->  callback!!.onCheckboxChanged(isChecked, position)}
        }
    }

    override fun setCheckboxChecked()
    {
        // Remove the listener so that the parent isn't notified of this change
        fragmentView.findViewById<CheckBox>(R.id.fragment_agreement_acknowledgementCheckbox).apply {
            setOnCheckedChangeListener(null)
            isChecked = true
            // The listener is reattached so that later user taps still reach the callback.
            setOnCheckedChangeListener { buttonView, isChecked ->  callback!!.onCheckboxChanged(isChecked, position)}
        }
    }

    private fun saveToStorage()
    {
        // Get the documents directory
        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
        if (!root.exists()) {
            root.mkdirs()
        }

        // The title becomes the file name, so agreements with the same title overwrite each other.
        // The false append flag below truncates any existing file.
        val file = File(root, "${agreement.title}.txt")
        try {
            file.createNewFile()

            val fileOutputStream = FileOutputStream(file, false)
            val outputStreamWriter = OutputStreamWriter(fileOutputStream)
            // use closes the writer, on an error too; closing flushes its buffered characters into
            // the file and closes the stream under it.
            outputStreamWriter.use { it.append(agreement.content) }

            Toast.makeText(context, getString(R.string.successfully_saved), Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            Log.e(TAG, "Write file failed: ${e.localizedMessage}")
            Util.showErrorMessage(context!!, e.localizedMessage ?: "")
        }

    }

    // The host activity implements this. Position identifies which agreement changed.
    interface AgreementSelectedCallback
    {
        fun returnToActivity()
        fun onCheckboxChanged(isSelected: Boolean, position: Int)
        fun onButtonClicked(position: Int)
    }
}
