/*
 * Shows the image whose URI arrives as the imageUri string extra and, when the send button is
 * pressed, reads the whole image into memory and posts it to vars.BaseURLChatServer as a multipart
 * upload together with vars.usuario and vars.usuarioDestino. Retrofit queues the upload to run in
 * the background. The activity finishes right after queuing it, so the result only reaches the
 * log. A read failure also closes the screen, without sending anything.
 */
package com.soltebex.shoppingleeks;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Shows the photo picked from the gallery (extra imageUri) and sends it to vars.usuarioDestino.
 */
public class MostrandoFotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mostrando_foto);

        // The parsed Uri is kept final so the click handler can reopen the same content through
        // the content resolver when the photo is sent.
        final Uri imagen = Uri.parse(getIntent().getStringExtra("imageUri"));
        ((ImageView) findViewById(R.id.foto)).setImageURI(imagen);

        findViewById(R.id.enviarFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears before the file is read, so it shows even when reading then
                // fails.
                Toast.makeText(getApplicationContext(), R.string.sending_photo, Toast.LENGTH_SHORT).show();

                byte[] foto;
                // try-with-resources closes the okio source on both paths; readByteArray loads the
                // entire file, so memory use grows with the photo's size.
                try (BufferedSource fuente = Okio.buffer(Okio.source(getContentResolver().openInputStream(imagen)))) {
                    foto = fuente.readByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable file closes the screen with no upload and nothing shown beyond
                    // the stack trace.
                    finish();
                    return;
                }

                chat.FileUploadService service = new Retrofit.Builder()
                        .baseUrl(vars.BaseURLChatServer)
                        .build()
                        .create(chat.FileUploadService.class);

                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), foto);
                // The file part is always named image.jpg, whatever the picked file's real type.
                MultipartBody.Part body = MultipartBody.Part.createFormData("uploaded_file", "image.jpg", requestFile);
                RequestBody descriptionUsuario = RequestBody.create(MediaType.parse("multipart/form-data"), vars.usuario);
                RequestBody descriptionDestino = RequestBody.create(MediaType.parse("multipart/form-data"), vars.usuarioDestino);

                // enqueue returns at once; both callbacks only log, either the HTTP code or the
                // failure message, so the user sees neither success nor error.
                service.upload(descriptionUsuario, descriptionDestino, body).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.v("Upload", String.valueOf(response.code()));
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Upload error:", String.valueOf(t.getMessage()));
                    }
                });
                // Finishing here, before any callback runs, returns to the previous screen while
                // the upload is still in flight.
                finish();
            }
        });
    }
}
